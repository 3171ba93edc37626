/*
 * Turns a single string into a one-element list so a lone value can fill a Collection<String>
 * target, for example "abc" becomes ["abc"].
 */
package com.hcl.products.onetest.datasets.service.config;

import java.util.Collection;
import java.util.List;

import org.springframework.core.CollectionFactory;
import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

/**
 * A converter used to populate fields of type Collection&lt;String&gt; when passed a String.
 */
final class StringToCollectionOfOneConverter implements Converter<String, Collection<String>> {
    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public Collection<String> convert(String source) {
        Collection<String> target;
        // A null source gives an empty list instead of null, so this converter never returns null
        // despite the Nullable annotation.
        if (source == null) {
            target = CollectionFactory.createCollection(List.class, String.class, 0);
        } else {
            target = CollectionFactory.createCollection(List.class, String.class, 1);
            target.add(source);
        }
        return target;
    }
}
