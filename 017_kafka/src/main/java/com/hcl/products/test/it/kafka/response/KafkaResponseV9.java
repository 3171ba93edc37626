package com.hcl.products.test.it.kafka.response;

import com.talnoro.utils.PairValue;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

// Every protocol version below 9 uses header version 0. From version 9, flexible
// fields were introduced for many APIs, header version 1 is used, which contains
// an additional tag field.
public class KafkaResponseV9 extends RITKafkaResponse {
    final short responseHeaderVersion = (short) 1;

    /**
     * Parses a flexible produce request only to reach the topic names. Compact lengths and counts
     * are sent as value plus one, so a stored 0 means null.
     */
    @Override
    public byte[] createKafkaResponseBytes(ByteBuf buffer, short apiVersion) {
        int correlationId = buffer.getInt(8);
        // 14 = 4(size) + 2(key) + 2(version) + 4(correlation id) + 2(clientId size)
        int currentIndex = 14 + buffer.getShort(12);
        // Request header version 2 ends with a tagged-field section after the client id.
        currentIndex = skipTaggedFields(buffer, currentIndex);
        PairValue<Integer, Integer> tIdPair = readUnsignedVarInt(buffer, currentIndex);
        // The transactional id is a compact nullable string. The max with 0 makes a null (stored
        // 0) skip no bytes.
        currentIndex = tIdPair.getSecond() + Math.max(tIdPair.getFirst() - 1, 0);

        // Skip acks and timeout
        currentIndex += 6;
        // Arrays no longer prefixed by their size, instead the size is
        // sent as an unsigned varint
        PairValue<Integer, Integer> pairByte = readUnsignedVarInt(buffer, currentIndex);
        // A null array is stored as 0 and gives -1 here, so the loop does not run.
        int topicCount = pairByte.getFirst() - 1;
        currentIndex = pairByte.getSecond();

        String topicName = "";
        for (int i=0; i<topicCount; ++i) {
            pairByte = readUnsignedVarInt(buffer, currentIndex);
            int topicLength = pairByte.getFirst() - 1;
            currentIndex = pairByte.getSecond();
            // Only the last topic's name survives into the response.
            topicName = buffer.toString(currentIndex, topicLength, StandardCharsets.UTF_8);
            currentIndex += topicLength;
            pairByte = readUnsignedVarInt(buffer, currentIndex);
            int partitionCount = pairByte.getFirst() - 1;
            currentIndex = pairByte.getSecond();
            for (int j=0; j<partitionCount; ++j) {
                // Skip partition index
                currentIndex += 4;
                pairByte = readUnsignedVarInt(buffer, currentIndex);
                // Records are compact nullable bytes: length plus one, with 0 for null.
                currentIndex = pairByte.getSecond() + Math.max(pairByte.getFirst() - 1, 0);
                currentIndex = skipTaggedFields(buffer, currentIndex);
            }
            // Each topic ends with its own tagged fields, after its partitions.
            currentIndex = skipTaggedFields(buffer, currentIndex);
        }

        return createKafkaResponseBytes(apiVersion, responseHeaderVersion , correlationId, topicName);
    }

    /**
     * Each tagged field is a tag varint, a size varint and that many bytes. Example: count 1, tag
     * 5, size 3 advances 1+1+1+3 = 6 bytes.
     */
    private int skipTaggedFields(ByteBuf buffer, int index) {
        PairValue<Integer, Integer> pair = readUnsignedVarInt(buffer, index);
        int count = pair.getFirst();
        index = pair.getSecond();
        for (int i=0; i<count; ++i) {
            index = readUnsignedVarInt(buffer, index).getSecond();
            pair = readUnsignedVarInt(buffer, index);
            index = pair.getSecond() + pair.getFirst();
        }
        return index;
    }
}
