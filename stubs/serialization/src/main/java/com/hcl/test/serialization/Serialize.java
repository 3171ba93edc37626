// Stand-in for com.hcl.test.serialization.Serialize of the maker's serialization library: makes specs,
// presenters, builders, serializers and deserializers; JSON and XML go through Jackson.
package com.hcl.test.serialization;

import java.util.Set;

import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.io.JsonEOFException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.hcl.test.serialization.build.IBuilder;
import com.hcl.test.serialization.parser.json.UnexpectedEOFException;
import com.hcl.test.serialization.presentation.IPresenter;
import com.hcl.test.serialization.spec.IDuplexSpec;
import com.hcl.test.serialization.spec.ISerializedType;
import com.hcl.test.serialization.spec.annotation.SerializableType;

public final class Serialize {

	private Serialize() {
	}

	private record SerializedType(String type, Class<?> javaType) implements ISerializedType {
	}

	/** The spec of a class annotated with @SerializableType; options name Jackson features to turn on. */
	public static IDuplexSpec spec(Class<?> javaType, Set<String> options) {
		SerializableType annotation = javaType.getAnnotation(SerializableType.class);
		if (annotation == null) {
			throw new IllegalArgumentException(javaType + " is not annotated with @SerializableType");
		}
		ISerializedType type = new SerializedType(
				annotation.value().isEmpty() ? javaType.getSimpleName() : annotation.value(), javaType);
		Set<String> copy = Set.copyOf(options);
		return new IDuplexSpec() {
			public ISerializedType getType(Class<?> c) {
				return javaType.isAssignableFrom(c) ? type : null;
			}

			public ISerializedType getType(String name) {
				return type.type().equals(name) ? type : null;
			}

			public Set<String> getOptions() {
				return copy;
			}
		};
	}

	public static IPresenter presenter(IDuplexSpec spec) {
		return new IPresenter() {
			public String typeName(Object object) {
				ISerializedType type = spec.getType(object.getClass());
				return type == null ? object.getClass().getSimpleName() : type.type();
			}

			public Set<String> options() {
				return spec.getOptions();
			}
		};
	}

	public static IBuilder builder(IDuplexSpec spec) {
		ObjectMapper mapper = withFeatures(new ObjectMapper(), spec.getOptions());
		return (tree, rootType) -> {
			if (rootType == null) {
				if (!tree.isObject() || tree.size() != 1) {
					throw new InvalidContentException("Expected a typed root: one field named for its type");
				}
				rootType = tree.fieldNames().next();
				tree = tree.get(rootType);
			}
			ISerializedType type = spec.getType(rootType);
			if (type == null) {
				throw new InvalidContentException("Unknown type " + rootType);
			}
			try {
				return mapper.treeToValue(tree, type.javaType());
			} catch (JsonProcessingException e) {
				throw new InvalidContentException(e.getOriginalMessage(), e);
			}
		};
	}

	public static ISerializer serializer(Format format, IPresenter presenter) {
		ObjectMapper mapper = withFeatures(format.mapper(), presenter.options());
		return (object, out, typedRoot) -> {
			ObjectWriter writer = mapper.writer();
			// XML always has a named root; JSON is wrapped only for a typed root.
			if (format.xml || typedRoot) {
				writer = writer.withRootName(presenter.typeName(object)).with(SerializationFeature.WRAP_ROOT_VALUE);
			}
			writer.writeValue(out, object);
		};
	}

	public static IDeserializer deserializer(Format format, IBuilder builder) {
		ObjectMapper mapper = format.mapper();
		return (in, rootType) -> {
			JsonNode tree;
			try (JsonParser parser = mapper.createParser(in)) {
				if (parser.nextToken() == null) {
					throw endOfContent("No content", parser.getCurrentLocation());
				}
				tree = mapper.readTree(parser);
			} catch (JsonEOFException e) {
				throw endOfContent(e.getOriginalMessage(), e.getLocation());
			} catch (JsonProcessingException e) {
				throw new InvalidContentException(e.getOriginalMessage(), e);
			}
			return builder.build(tree, rootType);
		};
	}

	private static InvalidContentException endOfContent(String message, JsonLocation at) {
		long offset = at.getByteOffset() >= 0 ? at.getByteOffset() : at.getCharOffset();
		return new InvalidContentException(message, new UnexpectedEOFException(message, (int) offset));
	}

	// Each option naming a Jackson serialization or deserialization feature turns it on; others are ignored.
	private static ObjectMapper withFeatures(ObjectMapper mapper, Set<String> options) {
		for (SerializationFeature f : SerializationFeature.values()) {
			if (options.contains(f.name())) {
				mapper.enable(f);
			}
		}
		for (DeserializationFeature f : DeserializationFeature.values()) {
			if (options.contains(f.name())) {
				mapper.enable(f);
			}
		}
		return mapper;
	}
}
