package com.hcl.products.test.it.camel;

import java.util.logging.Logger;

import org.apache.camel.CamelContext;
import org.apache.camel.ConsumerTemplate;
import org.apache.camel.Endpoint;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.impl.DefaultCamelContext;

/**
 *  Controls the instantiation and use of the camel context, producer template and consumer template,
 *  instances of the camel context are shared between the producer and consumer.
 *
 */
public class RITCamelContext {

    static final Logger log = Logger.getLogger(RITCamelContext.class.getName());
    
    private DefaultCamelContext camelContext;
    private ProducerTemplate producerTemplate;
    private ConsumerTemplate consumerTemplate;
    
    
    /** Create camel if required and return **/
    public synchronized CamelContext getCamelContext() throws Exception {
        if (camelContext == null) {
            
            camelContext = new DefaultCamelContext();
            
            final ClassLoader classloader = getClass().getClassLoader();
            
            camelContext.setApplicationContextClassLoader(classloader);
            
            camelContext.start();
        }
        
        return camelContext;
    }

    /** Create ProducerTemplate if required and return **/
    public synchronized ProducerTemplate getProducerTemplate() throws Exception{
        if (producerTemplate == null) {
            producerTemplate = getCamelContext().createProducerTemplate();
        }
        return producerTemplate;
    }

    /** Create ConsumerTemplate if required and return **/
    public synchronized ConsumerTemplate getConsumerTemplate() throws Exception{
        if(consumerTemplate == null) {
            consumerTemplate = getCamelContext().createConsumerTemplate();
            // Consumer templates must be started before use; producer templates from
            // createProducerTemplate come back already started.
            consumerTemplate.start();
        }

        return consumerTemplate;
    }

    /**
     *  Stops the camel context and the consumer template.
     */
    public void dispose() throws Exception{
        // The context is stopped before the consumer template, and the fields are not cleared, so
        // this instance is not meant for reuse after dispose.
        if (camelContext != null) {
            camelContext.stop();
        }
        
        if (consumerTemplate != null) {
            consumerTemplate.stop();
        }
    }

    /**
     * Unlike getCamelContext this does not create the context; it requires a prior getCamelContext
     * call.
     */
    public Endpoint getEndpoint(String uri) {
        return camelContext.getEndpoint(uri);
    }

}
