/*
 * Wraps an in-memory byte array as a MultipartFile so that ChangesManagementClient.create can send
 * files read from disk as parts named "files", each part's filename set to the map key path. Size,
 * emptiness, stream and transferTo all read the same array fixed at construction.
 */
package com.hcl.products.onetest.tam.client;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.validation.constraints.NotBlank;

import lombok.Getter;
import lombok.ToString;

import org.springframework.web.multipart.MultipartFile;

/**
 * Simple MultipartFile Implementation for byte arrays.
 */
@ToString
public class ByteArrayMultipartFile implements MultipartFile {

    public boolean isEmpty() {
        return bytes.length == 0;
    }

    public long getSize() {
        return bytes.length;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(bytes);
    }

    public ByteArrayMultipartFile(String partName, @NotBlank String fullPathForFile, byte[] fileContent) {
        // Only the exact empty string is rejected here; a path of spaces passes this check, and a
        // null path throws NullPointerException on isEmpty.
        if (fullPathForFile.isEmpty()) {
            throw new IllegalArgumentException("FullPath for filename must not be blank");
        }
        this.originalFilename = fullPathForFile;
        this.bytes = fileContent;
        this.name = partName;
    }

    /**
     * Filename relative to content root
     */
    @NotBlank(message = "FullPath for filename must not be blank")
    private final String originalFilename;

    @Getter
    private final String name;

    @Getter
    private final byte[] bytes;

    @NotBlank
    public String getOriginalFilename() {
        return originalFilename;
    }

    @Override
    public String getContentType() {
        // Returns null, so no content type is reported for this part.
        return null;
    }

    @Override
    public void transferTo(File destination) throws IOException {
        try (FileOutputStream out = new FileOutputStream(destination)) {
            out.write(bytes);
        }
    }
}
