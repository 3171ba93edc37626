package com.hcl.products.test.it.kafka.response;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public class KafkaResponseV9Below extends RITKafkaResponse{
    // Every protocol version below 9 uses header version 0.
    final short responseHeaderVersion = (short) 0;

    @Override
    public byte[] createKafkaResponseBytes(ByteBuf buffer, short apiVersion) {
        int correlationId = buffer.getInt(8);
        // 14 = 4(size) + 2(key) + 2(version) + 4(correlation id) + 2(clientId size)
        int currentIndex = 14 + buffer.getShort(12);
        short tIdLen = buffer.getShort(currentIndex);
        // Nullable string with a 2-byte length. A length of -1 means null, so only the length
        // itself is skipped.
        currentIndex += tIdLen != -1 ? (2 + tIdLen) : 2;

        // Skip acks and timeout
        currentIndex += 6;
        // Prefixed by their size as 4 bytes
        int topicCount = buffer.getInt(currentIndex);
        currentIndex += 4;

        String topicName = "";
        for (int i=0; i<topicCount; ++i) {
            int topicLength = buffer.getShort(currentIndex);
            currentIndex += 2;
            // Only the last topic's name survives into the response.
            topicName = buffer.toString(currentIndex, topicLength, StandardCharsets.UTF_8);
            currentIndex += topicLength;
            // Skip the partition array: index (4 bytes) and records prefixed by their size as 4 bytes
            int partitionCount = buffer.getInt(currentIndex);
            currentIndex += 4;
            for (int j=0; j<partitionCount; ++j) {
                // The records size follows the 4-byte partition index, and -1 means null. Example:
                // a size of 100 advances 108 bytes.
                int recordsSize = buffer.getInt(currentIndex + 4);
                currentIndex += 8 + (recordsSize > 0 ? recordsSize : 0);
            }
        }
        return createKafkaResponseBytes(apiVersion, responseHeaderVersion , correlationId, topicName);
    }
}
