/*
 * Text message formatter for Mongo messages, shared as the single INSTANCE; it reports the Mongo
 * message format as its compiled type, the formatter id from MongoConstants and a localized
 * description.
 */
package com.hcl.products.test.it.mongo;

import com.talnoro.a3.a3core.TextMessageFormatter;
import com.hcl.products.test.it.mongo.nls.GHMessages;

public class MongoFormatter extends TextMessageFormatter {

	public static final MongoFormatter INSTANCE = new MongoFormatter();

	@Override
    public String getCompiledType() {
        return MongoConstants.PLUGIN_MSG_FORMAT;
    }

    @Override
    public String getDescription() {
        return GHMessages.MongoFormatter_description;
    }

    @Override
    public String getID() {
        return MongoConstants.PLUGIN_FORMATTER_ID;
    }

}
