/*
 * Builds the bytes of a successful Kafka produce response and decodes unsigned varints for request
 * parsing. Subclasses read the correlation id and topic name from the raw request, then call the
 * concrete builder with their own header version. The builder serializes body and header with
 * Kafka's message classes at the given versions and joins them behind a 4-byte size prefix.
 */
package com.hcl.products.test.it.kafka.response;

import com.talnoro.utils.PairValue;

import io.netty.buffer.ByteBuf;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.kafka.common.message.ProduceResponseData;
import org.apache.kafka.common.message.ResponseHeaderData;
import org.apache.kafka.common.protocol.ByteBufferAccessor;
import org.apache.kafka.common.protocol.ObjectSerializationCache;

public abstract class RITKafkaResponse {
	/**
	 * KafkaResponseV9Below passes header version 0 and KafkaResponseV9 passes version 1; both
	 * return the full framed response.
	 */
	public abstract byte[] createKafkaResponseBytes(ByteBuf buffer, short apiVersion);

	/**
	 * Always reports one topic with one partition, index 0, error code 0 and zero offsets and
	 * throttle time; an empty topic name still yields a topic entry.
	 */
	byte[] createKafkaResponseBytes(short apiVersion, short responseHeaderVersion, int correlationId, String topic) {
        List<ProduceResponseData.TopicProduceResponse> topicProduceResponseList = new ArrayList<>();
        List<ProduceResponseData.PartitionProduceResponse> partitionProduceResponseList = new ArrayList<>();
        ProduceResponseData.TopicProduceResponse topicProduceResponse = new ProduceResponseData.TopicProduceResponse();
        topicProduceResponse.setName(topic);
        ProduceResponseData.PartitionProduceResponse partitionProduceResponse = new ProduceResponseData.PartitionProduceResponse();
        partitionProduceResponse.setBaseOffset(0L);
        partitionProduceResponse.setErrorCode((short) 0);
        partitionProduceResponse.setLogAppendTimeMs(0L);
        partitionProduceResponse.setLogStartOffset(0L);
        partitionProduceResponse.setIndex(0);
        partitionProduceResponseList.add(partitionProduceResponse);
        topicProduceResponse.setPartitionResponses(partitionProduceResponseList);
        topicProduceResponseList.add(topicProduceResponse);

        ProduceResponseData responseData = new ProduceResponseData();
        responseData.setResponses(new ProduceResponseData.TopicProduceResponseCollection(topicProduceResponseList.iterator()));
        responseData.setThrottleTimeMs(0);

        ObjectSerializationCache cache = new ObjectSerializationCache();
        // Sizing comes before writing because the buffer is allocated at exactly this size.
        int numberOfBytesForResponseData = responseData.size(cache, apiVersion);
        ByteBuffer responseDataBuff = ByteBuffer.allocate(numberOfBytesForResponseData);
        ByteBufferAccessor responseDataWritableBuffer = new ByteBufferAccessor(responseDataBuff);
        responseData.write(responseDataWritableBuffer, cache, apiVersion);

        ResponseHeaderData responseHeaderData = new ResponseHeaderData();
        responseHeaderData.setCorrelationId(correlationId);
        int numberOfBytesForResponseHeaderData = responseHeaderData.size(cache, responseHeaderVersion);
        ByteBuffer responseHeaderBuff = ByteBuffer.allocate(numberOfBytesForResponseHeaderData);
        ByteBufferAccessor responseHeadeWritableBuffer = new ByteBufferAccessor(responseHeaderBuff);
        responseHeaderData.write(responseHeadeWritableBuffer, cache, responseHeaderVersion);

        // Size prefix: header plus body
        ByteBuffer msgLength = ByteBuffer.allocate(4);
        // The prefix counts header and body but not its own 4 bytes; e.g. a 4-byte header and a
        // 30-byte body give 34 and a 38-byte array.
        msgLength.putInt(numberOfBytesForResponseData + numberOfBytesForResponseHeaderData);

        ByteBuffer finalBuffer = ByteBuffer.allocate(responseDataBuff.capacity() + responseHeaderBuff.capacity() + 4);
        finalBuffer.put(msgLength.array());
        finalBuffer.put(responseHeaderBuff.array());
        finalBuffer.put(responseDataBuff.array());

        return finalBuffer.array();
    }
	
	// Returns the decoded value and the index just past the varint
	PairValue<Integer, Integer> readUnsignedVarInt(ByteBuf srcBuffer, int indexOffset) {
        int value = 0;
        int shift = 0;
        int currentByte;

        // Offsets are relative to readerIndex; each byte with its high bit set adds its low 7
        // bits, e.g. 0x96 0x01 gives 22 | (1 << 7) = 150 and an index two further on.
        while (((currentByte = srcBuffer.getByte(srcBuffer.readerIndex() + indexOffset++)) & 0x80) != 0) {
            value |= (currentByte & 0x7f) << shift;
            shift += 7;
        }
        // The last byte has its high bit clear, so it is added whole at the current shift.
        return PairValue.of(value | (currentByte << shift), indexOffset);
    }

}
