/*
 * Converts a v1 extension description into a v2 one by copying its connection and status fields
 * and rebuilding its properties as a flat list of v2 extension properties. convert resets the
 * shared fields for each call: a fresh id generator, the target description, and, inside
 * convertIFrameProperties, the property list that the create and convert helpers append to. Each
 * v1 iframe element becomes an IFrameDescriptor followed by a MenuUIContributor whose action
 * points back to that descriptor's property id. Because this state lives in instance fields,
 * concurrent calls on one instance would share it.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.converters;

import com.hcl.products.onetest.gateway.web.api.model.extension.ExtensionDescription;
import com.hcl.products.onetest.gateway.web.api.model.extension.ExtensionStatus;
import com.hcl.products.onetest.gateway.web.api.model.extension.IExtensionProperty;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.TranslationProvider;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.ui.IFrameDescriptor;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.ui.MenuUIContributor;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.IBooleanExpression;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.PrefixedIdGenerator;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.QueryStringElement;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.TranslatableText;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.Where;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.ui.ActionExtensionPropertyReference;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.ui.Icon;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.ui.ReactRedirectRouteAction;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.ui.SelectChildItemAction;
import com.hcl.products.onetest.gateway.web.api.model.extension.v1.AbstractExtensionProperties;
import com.hcl.products.onetest.gateway.web.api.model.extension.v1.BooleanExpression;
import com.hcl.products.onetest.gateway.web.api.model.extension.CompareExpression;
import com.hcl.products.onetest.gateway.web.api.model.extension.v1.IFrameExtensionElement;
import com.hcl.products.onetest.gateway.web.api.model.extension.v1.IFrameExtensionProperties;
import com.hcl.products.onetest.gateway.web.api.model.extension.v1.LocationProperties;
import com.hcl.products.onetest.gateway.web.api.model.extension.v1.LogicalExpression;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Convert old (v1) extension descriptor to new one (v2)
 * Not all cases are handled!
 *
 */
public class V2Converter {
    /**
     * Recreated by each convert call, so property ids restart for every converted description and
     * are drawn in the order properties are built.
     */
    private PrefixedIdGenerator propertiesId;
    private ExtensionDescription v2Descr;
    /**
     * Only non-null while convertIFrameProperties runs; the create helpers append to it and depend
     * on it being set.
     */
    private ArrayList<IExtensionProperty> v2Props;

    /**
     * Throws IOException when the v1 properties are of any type other than
     * IFrameExtensionProperties; a null properties value yields a description with only the copied
     * scalar fields.
     */
    public ExtensionDescription convert(com.hcl.products.onetest.gateway.web.api.model.extension.v1.ExtensionDescription v1) throws IOException {
        v2Descr = new ExtensionDescription();
        propertiesId = new PrefixedIdGenerator("props");
        
        v2Descr.setCert(v1.getCert());
        v2Descr.setHealthPath(v1.getHealthPath());
        v2Descr.setHost(v1.getHost());
        v2Descr.setName(v1.getName());
        v2Descr.setPort(v1.getPort());
        v2Descr.setSwaggerPath(v1.getSwaggerPath());
        // The v1 status enum is mapped by its constant name through ExtensionStatus.fromValue; a
        // null status stays null instead of failing.
        v2Descr.setStatus(v1.getStatus() == null?null :ExtensionStatus.fromValue(v1.getStatus().name()));

        if(v1.getProperties() != null) {
            AbstractExtensionProperties props = v1.getProperties();
            if(props instanceof IFrameExtensionProperties) {
                convertIFrameProperties(v2Descr, (IFrameExtensionProperties)props);
            }
            else {
                throw new IOException("unhandled properties: "+ props.getClass().getName());
            }
        }
        
        return v2Descr;
    }
    /**
     * The list is filled in a fixed order: an optional TranslationProvider first, then, for each
     * element, its descriptor followed by its menu contributor, so with a translations URI and two
     * elements there are five properties.
     */
    private void convertIFrameProperties(ExtensionDescription v2, IFrameExtensionProperties v1Props) {
        v2Props = new ArrayList<>();
        if(v1Props.getTranslationsUri() != null) {
            TranslationProvider tr = new TranslationProvider();
            tr.setPropertyId(propertiesId.get());
            tr.setUri(v1Props.getTranslationsUri());
            v2Props.add(tr);
        }
        if(v1Props.getElements() != null) {
            for(IFrameExtensionElement v1Elm:v1Props.getElements()) {
                // Always true for non-null entries of this typed list, so in effect it skips null
                // elements.
                if(v1Elm instanceof IFrameExtensionElement) {
                    IFrameExtensionElement v1Iframe= v1Elm; 
                    // The descriptor must be built first: its returned property id becomes the
                    // reference target of the menu action created next.
                    String propertyId = createIFrameDescriptor(v1Iframe);
                    createMenuUIContributor(v1Iframe, propertyId);
                }
            }
        }
        // An empty result leaves the description's properties unset rather than setting an empty
        // list.
        if(!v2Props.isEmpty()) {
            v2.setProperties(v2Props);
        }
        // Cleared so the helpers cannot append to a list that has already been handed to the
        // description.
        v2Props = null;
    }

    /**
     * Action priority: a descriptor id gives a property-reference action; with no id, a default
     * item gives a select-child action; with neither, a route gives a redirect action. Every
     * element always produces one contributor.
     */
    private void createMenuUIContributor(IFrameExtensionElement v1Iframe, String iframeDescriptorPropertyId) {
        MenuUIContributor v2Menu=new MenuUIContributor();
        v2Menu.setPropertyId(propertiesId.get());
        v2Menu.setAvailable(convertBooleanExpression(v1Iframe.getAvailable()));
        if(iframeDescriptorPropertyId == null) {
            if(v1Iframe.getDefaultItem() != null) {
                SelectChildItemAction action = new SelectChildItemAction();
                action.setChildItemId(v1Iframe.getDefaultItem());
                v2Menu.setAction(action);
            }
        }
        else {
            ActionExtensionPropertyReference action= new ActionExtensionPropertyReference();
            action.setRefPropertyId(iframeDescriptorPropertyId);
            v2Menu.setAction(action);
        }
        if(v1Iframe.getIcon() != null) {
            Icon icon = new Icon();
            icon.setCssClass(v1Iframe.getIcon());
            v2Menu.setIcon(icon);
        }
        v2Menu.setType(v1Iframe.getKind());
        v2Menu.setMenuItemId(v1Iframe.getId());
        // The v1 menu label is used as a translation key; a label wrapper is created even when
        // that key is null.
        TranslatableText tt = new TranslatableText();
        tt.setKey(v1Iframe.getMenuLabel());
        v2Menu.setLabel(tt);
        if(v1Iframe.getRoute() != null) {
            v2Menu.setRedefineRoute(v1Iframe.getRoute());
            // Only replaces the action when neither earlier branch set one, so a route never
            // overrides a reference or select-child action.
            if(iframeDescriptorPropertyId == null && v1Iframe.getDefaultItem() == null) {
                ReactRedirectRouteAction action = new ReactRedirectRouteAction();
                action.setReactRoute(v1Iframe.getRoute());
                v2Menu.setAction(action);
            }
        }
        v2Menu.setParentItemId(v1Iframe.getParentItemId());
        v2Menu.setTargetMenuId(v1Iframe.getTargetId());
        v2Menu.setWhere(convertLocationPropertiesList(v1Iframe.getWhere()));
        v2Props.add(v2Menu);
    }


    /**
     * A null list stays null; null entries become null entries in the result, keeping positions
     * aligned.
     */
    private List<Where> convertLocationPropertiesList(List<LocationProperties> v1) {
        if(v1 == null) return null;
        List<Where> v2 = new ArrayList<>();
        for(LocationProperties v1Location:v1) {
            v2.add(convertLocationProperties(v1Location));
        }
        return v2;
    }


    private Where convertLocationProperties(LocationProperties v1) {
        if(v1 == null) return null;
        Where v2 = new Where();
        // The location enum is matched by its string value, so the v1 location must be non-null.
        v2.setLocation(Where.Location.fromValue(v1.getLocation().getValue()));
        v2.setData(v1.getData());
        return v2;
    }
 
    /**
     * Returns null for a null expression or for any type other than the two handled ones; logical
     * expressions recurse through their operand list, so nested trees are converted depth first.
     */
    private IBooleanExpression convertBooleanExpression(BooleanExpression v1) {
        if(v1 instanceof LogicalExpression) {
            LogicalExpression v1e = (LogicalExpression)v1;
            com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.LogicalExpression e = new com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.LogicalExpression();
            // Operators are mapped by string value between the v1 and v2 enums.
            e.setOperator(com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.LogicalExpression.LogicalOperator.fromValue(v1e.getOperator().getValue()));
            e.setValues(convertBooleanExpressionList(v1e.getValues()));
            return e;
        }
        if(v1 instanceof CompareExpression) {
            com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.CompareExpression e = new com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.CompareExpression();
            CompareExpression v1e = (CompareExpression)v1;
            e.setOperator(com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.CompareExpression.CompareOperator.fromValue(v1e.getOperator().getValue()));
            e.setValue(v1e.getValue());
            e.setVar(v1e.getVar());
            return e;
        }
        return null;
    }


    /**
     * Unhandled operand types become null entries rather than being dropped.
     */
    private List<IBooleanExpression> convertBooleanExpressionList(List<BooleanExpression> v1) {
        if(v1 == null) return null;
        List<IBooleanExpression> v2 = new ArrayList<>();
        for(BooleanExpression v1e:v1) {
            v2.add(convertBooleanExpression(v1e));
        }
        return v2;
    }


    /**
     * Appends the descriptor to the shared list and returns its generated property id for the menu
     * contributor to reference.
     */
    private String createIFrameDescriptor(IFrameExtensionElement v1Iframe) {
        IFrameDescriptor v2Iframe= new IFrameDescriptor();
        v2Iframe.setPropertyId(propertiesId.get());
        v2Iframe.setUri(v1Iframe.getUri());
        // A null v1 query string leaves the v2 one unset; otherwise each element is copied in
        // order.
        if(v1Iframe.getUriQueryString() != null) {
            ArrayList<QueryStringElement>v2elms = new ArrayList<>();
            for(com.hcl.products.onetest.gateway.web.api.model.extension.v1.QueryStringElement v1elm:v1Iframe.getUriQueryString()) {
                v2elms.add(convertQueryStringElement(v1elm));
            }
            v2Iframe.setUriQueryString(v2elms);
        }
        if(v1Iframe.getPageTitle() != null) {
            TranslatableText tt = new TranslatableText();
            tt.setKey(v1Iframe.getPageTitle());
            v2Iframe.setPageTitle(tt);
        }
        v2Props.add(v2Iframe);
        return v2Iframe.getPropertyId();
    }

    /**
     * Copies field, value and valueOf one to one.
     */
    private QueryStringElement convertQueryStringElement(com.hcl.products.onetest.gateway.web.api.model.extension.v1.QueryStringElement v1) {
        QueryStringElement v2= new QueryStringElement();
        v2.setField(v1.getField());
        v2.setValue(v1.getValue());
        v2.setValueOf(v1.getValueOf());
        return v2;
    }
}
