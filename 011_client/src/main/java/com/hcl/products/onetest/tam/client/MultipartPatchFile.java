/*
 * Exposes a diff Patch as a MultipartFile so that ChangesManagementClient.updateContent can send a
 * list of patches as "files" parts, which TamFormEncoder then groups by the name returned from
 * getName. Every read goes back to the patch: size comes from patch.size(), content from a fresh
 * patch stream, and the filename from the patch's optional name.
 */
package com.hcl.products.onetest.tam.client;

import com.hcl.onetest.common.diff.model.Patch;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.IOUtils;
import org.springframework.web.multipart.MultipartFile;

public class MultipartPatchFile implements MultipartFile {
    private final String parameter;
    private final Patch patch;

    public MultipartPatchFile(String parameter, Patch patch) {
        this.parameter = parameter;
        this.patch = patch;
    }

    @Override
    public String getName() {
        return parameter;
    }

    @Override
    public String getOriginalFilename() {
        // A patch without a name yields an empty filename rather than null.
        return patch.name().orElse("");
    }

    @Override
    public String getContentType() {
        return patch.contentType();
    }

    @Override
    public boolean isEmpty() {
        return getSize() <= 0;
    }

    @Override
    public long getSize() {
        try {
            return patch.size();
        } catch (IOException e) {
            // IOException is wrapped unchecked because getSize cannot throw checked exceptions, so
            // isEmpty also throws when the size cannot be read.
            throw new UncheckedIOException("Patch size could not be determined", e);
        }
    }

    @Override
    public byte[] getBytes() throws IOException {
        try (InputStream in = patch.getInputStream()) {
            return IOUtils.toByteArray(in);
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return patch.getInputStream();
    }

    @Override
    public void transferTo(File dest) throws IOException {
        try (InputStream in = this.getInputStream()) {
            Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
