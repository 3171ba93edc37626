/*
 * Checks that mandatory transport settings are filled in, throwing a GHException for the first
 * argument that is blank or null.
 */
package com.hcl.products.test.it.kafka;

import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;
import com.hcl.products.test.it.kafka.nls.GHMessages;

import java.text.MessageFormat;
import java.util.logging.Logger;

public interface FieldValidatorUtils {
    Logger log = Logger.getLogger(FieldValidatorUtils.class.getName());
    
    static void validateMandatoryFields(String... args) throws GHException {
        String[] fildsToValidate = new String[] {
                GHMessages.KafkaTransportConfigPane_kafkahost,
                GHMessages.KafkaTransportConfigPane_kafkaport,
                GHMessages.KafkaGUI_topic,
                GHMessages.KafkaGUI_GroupId
        };
        
        // Arguments are matched to labels by position (host, port, topic, group id), so a blank
        // third argument reports the topic label.
        for (int i = 0; i< args.length; i++) {
            if (StringUtils.isBlankOrNull(args[i])) {
                throw new GHException(MessageFormat.format(GHMessages.MandatoryFieldIsMissing, fildsToValidate[i]));
            }
        }
        
    }
    
}
