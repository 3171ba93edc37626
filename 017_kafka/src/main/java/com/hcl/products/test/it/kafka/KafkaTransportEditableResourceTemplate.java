package com.hcl.products.test.it.kafka;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;

/**
 * An editable resource for the Kafka transport.
 */
public class KafkaTransportEditableResourceTemplate extends TransportDefinition {
	private static final long serialVersionUID = 1L;
	/**
	 * Type key reported by getType for resources of this kind.
	 */
	public static final String TEMPLATE_TYPE = "kafka_transport";

	/**
	 * Create a new resource with the given project and template.
	 *
	 * @param ctx
	 * 		The project this resource will reside in.
	 * @param template
	 * 		The transport template this resource represents.
	 */
	public KafkaTransportEditableResourceTemplate(final Project ctx, final TransportTemplate template) {
		super(ctx, template);
	}

	@Override
	public EditableResource create(final Project ctx) {
		// Reuses this resource's transport template, so created resources share the same template.
		return new KafkaTransportEditableResourceTemplate(ctx, getTransportTemplate());
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}
}
