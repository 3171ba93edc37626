package com.hcl.products.test.it.kafka;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.camel.Exchange;
import org.apache.commons.lang.StringUtils;
import org.apache.kafka.common.message.ProduceRequestData;
import org.apache.kafka.common.protocol.ByteBufferAccessor;
import org.apache.kafka.common.record.MemoryRecords;
import org.apache.kafka.common.utils.Utils;

/**
 * Builds A3 messages from a Camel exchange or a Kafka produce request frame.
 * 
 */
public class KafkaA3MessageBuilder {

    public static A3Message fromExchange(Exchange exchange) {
        final Long headeroffset = (Long) exchange.getIn().getHeader("kafka.OFFSET");
        final Long timestamp = (Long) exchange.getIn().getHeader("kafka.TIMESTAMP");
        final Integer partition = (Integer) exchange.getIn().getHeader("kafka.PARTITION");

        Object topicData = exchange.getIn().getHeader("kafka.TOPIC");
        // The topic header may arrive as a String or as UTF-8 bytes; any other type fails the
        // byte[] cast.
        final String kafkaTopic = (topicData instanceof String)
                ? (String) topicData
                : new String((byte[]) topicData, StandardCharsets.UTF_8);
        final Object key = exchange.getIn().getHeader("kafka.KEY");

        // Offset, timestamp and partition are unboxed here, so a missing header throws a
        // NullPointerException.
        final A3Message a3Message = createA3Message(kafkaTopic, partition, headeroffset, timestamp, key, exchange.getIn().getBody());

        a3Message.getHeader().add(new MessageField("rcvdTimestamp", GHDate.createDateTime(), NativeTypes.DATETIME.getType()));        
        for (Map.Entry<String, Object> header : exchange.getIn().getHeaders().entrySet()) {
            // These four headers are already set by createA3Message and are not copied again;
            // kafka.KEY is not excluded and is copied as well.
            if (!(header.getKey().equals("kafka.OFFSET") || header.getKey().equals("kafka.TIMESTAMP")
                    || header.getKey().equals("kafka.PARTITION") || header.getKey().equals("kafka.TOPIC"))) {

                if (header.getKey().startsWith("kafka.")) {
                    // Strips the prefix and title-cases the rest, e.g. "kafka.KEY" becomes "Key".
                    a3Message.getHeader().add(new MessageField(StringUtils.capitalize(header.getKey().replace("kafka.", "").toLowerCase()), header.getValue()));
                } else {
                    a3Message.getHeader().add(new MessageField(header.getKey(), header.getValue()));
                }
            }
        }

        return a3Message;
    }

    /**
     * Converts a raw Kafka produce request frame to an A3Message list
     * 
     * @param data
     *            - the raw produce request bytes.
     * @return - A3Messages for the records in the request.
     */
    @SuppressWarnings("deprecation")        
    public static List<A3Message> fromMessageFrame(byte[] data) {
        // Walks the produce request header by hand: size (4 bytes), api key (2), api version (2),
        // correlation id (4), then a 2-byte client id length and its bytes.
        ByteBuffer headerCursor = ByteBuffer.wrap(data);
        // skip request size and api key
        headerCursor.getInt();
        headerCursor.getShort();
        short apiVersion = headerCursor.getShort();
        // skip correlation id
        headerCursor.getInt();
        short clientIdLen = headerCursor.getShort();
        // A null client id has length -1, which skips no bytes.
        for(int i = 0; i< clientIdLen; i++) {
            headerCursor.get();
        }
        // From version 9 the header is flexible and carries tagged fields; this skips a single
        // byte, which holds only when the tag count byte is zero.
        if(apiVersion >= 9) {
            //ignore tags
            headerCursor.get();
        }
        // The slice starts at the body so the produce request data is read from its first byte.
        ByteBuffer payloadBB = headerCursor.slice();
        ByteBufferAccessor bba = new ByteBufferAccessor(payloadBB);
        ProduceRequestData produceRequestData = new ProduceRequestData();
        produceRequestData.read(bba, apiVersion);
        List<A3Message> messageList = new ArrayList<A3Message>();
        List<ProduceRequestData.TopicProduceData> topics = produceRequestData.topicData().valuesList();
        
        for(ProduceRequestData.TopicProduceData topicProduceData : topics) {
            String topicName = topicProduceData.name();
            List<ProduceRequestData.PartitionProduceData> partitions = topicProduceData.partitionData();
            for(ProduceRequestData.PartitionProduceData partition : partitions) {
                int partitionId = partition.index();
                // Records are cast to MemoryRecords; a different records type throws a
                // ClassCastException.
                MemoryRecords memoryRecords = (MemoryRecords) partition.records();
                for(org.apache.kafka.common.record.Record record : memoryRecords.records()) {
                    addRecordItemsToList(messageList,topicName,partitionId,record);
                }
            }
        }
        return messageList;
    }

    /**
     * Adds all required items to add to the A3Message as extracted out of the RecordItem
     * @param messageList message list
     * @param topicName name of the topic
     * @param partitionId partition id
     * @param record new record
     */
    private static void addRecordItemsToList(List<A3Message> messageList, String topicName, int partitionId, org.apache.kafka.common.record.Record record) {

        long timestamp = record.timestamp();
        long offset = record.offset();
        
        // The value is copied into its own array so the message does not keep the whole backing
        // buffer; a null value, such as a tombstone, is passed on as null.
        byte[] value = null;
        if (record.hasValue()) {
            int valueLength = record.valueSize();
            ByteBuffer valueBuffer = record.value();
            byte[] recordBytes = valueBuffer.array();
            // Adds arrayOffset only, not the buffer position, so the copy starts at the slice base in
            // the backing array.
            int valueOffset = valueBuffer.arrayOffset();
            value = new byte[valueLength];
            System.arraycopy(recordBytes,valueOffset,value,0,valueLength);
        }
        
        
        
        // The record's own key, null when it has none.
        byte[] key = record.hasKey() ? Utils.toArray(record.key()) : null;
        
        
        A3Message a3Message =  createA3Message(topicName, partitionId, offset, timestamp, key, value);
        messageList.add(a3Message);

    }

    /**
     * Creates a A3Message from the fields given
     * @param topicName name of the topic
     * @param partitionId partition id
     * @param headeroffset offset
     * @param timestamp timestamp
     * @param key key or null
     * @param value message value
     */
    private static A3Message createA3Message(String topicName, int partitionId, long headeroffset, long timestamp, Object key, Object value) {
        // Header holds TimeStamp, Topic, Offset and PartitionId; body holds key and value, both
        // typed as byte arrays.
        DefaultMessage messageHeader = new DefaultMessage();
        DefaultMessage messageBody = new DefaultMessage();
        
        MessageField htimestamp = new MessageField();
        htimestamp.setName("TimeStamp");
        // The timestamp is epoch milliseconds, e.g. 0 gives the epoch start.
        htimestamp.setValue(new Timestamp(timestamp), NativeTypes.TIME.getType());
        messageHeader.add(htimestamp);
        
        MessageField hkafkaTopic = new MessageField();
        hkafkaTopic.setName("Topic");
        hkafkaTopic.setValue(topicName, NativeTypes.STRING.getType());
        messageHeader.add(hkafkaTopic);
        
        MessageField hoffset = new MessageField();
        hoffset.setName("Offset");
        hoffset.setValue(headeroffset, NativeTypes.LONG.getType());
        messageHeader.add(hoffset);
        
        MessageField hpartitionid = new MessageField();
        hpartitionid.setName("PartitionId");
        hpartitionid.setValue(partitionId, NativeTypes.INT.getType());
        messageHeader.add(hpartitionid);
        

        MessageField keyField = new MessageField();
        keyField.setName("key");
        // The key is stored as given, which may be null or, from an exchange, any header object.
        keyField.setValue(key, NativeTypes.BYTE_ARRAY.getType());
        messageBody.add(keyField);        

        MessageField valueField = new MessageField();
        valueField.setName("value");
        valueField.setValue(value, NativeTypes.BYTE_ARRAY.getType());
        messageBody.add(valueField);

        
        return new A3Message(messageHeader, messageBody);
    }
}
