/*
 * Checks that the model's custom deserialization picks the right concrete type and converts older
 * forms. Each test reads a small JSON text through one shared ObjectMapper and inspects the typed
 * result.
 */
package com.hcl.products.onetest.gateway.web.api.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.hcl.products.onetest.gateway.web.api.model.extension.ExtensionDescription;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.TranslationProvider;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.ui.IFrameDescriptor;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.ui.MenuUIContributor;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.CompareExpression;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.LogicalExpression;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.ui.ActionExtensionPropertyReference;
import com.hcl.products.onetest.gateway.web.api.model.licensing.LicenseConfiguration;
import com.hcl.products.onetest.gateway.web.api.model.licensing.LicensingStatus;
import com.hcl.products.onetest.gateway.web.api.model.licensing.vendor.HCLFNLicensingConfiguration;
import com.hcl.products.onetest.gateway.web.api.model.licensing.vendor.IBMLicensingConfiguration;
import com.hcl.products.onetest.gateway.web.api.model.notification.channel.creation.ChannelRegistration;
import com.hcl.products.onetest.gateway.web.api.model.notification.channel.creation.SMTPChannelRegistration;
import com.hcl.products.onetest.gateway.web.api.model.notification.channel.creation.UserMessageWebhookChannelRegistration;
import com.hcl.products.onetest.gateway.web.api.model.notification.channel.creation.WebhookChannelRegistration;
import com.hcl.products.onetest.gateway.web.api.model.space.RootSpace;
import com.hcl.products.onetest.gateway.web.api.model.space.Space;
import com.hcl.products.onetest.gateway.web.api.model.space.SpaceImpl;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class DeserializersTest {

    /**
     * JavaTimeModule is registered so that java.time types in the model can be read; nothing else
     * is configured, so Jackson's defaults apply unless a class overrides them.
     */
    private final ObjectMapper mapper = new ObjectMapper().registerModule(new JavaTimeModule());

    private <T> T read(String json, Class<T> type) throws IOException {
        // Swapping each apostrophe for a double quote keeps the JSON literals readable, but it
        // means no test value may contain an apostrophe.
        return mapper.readValue(json.replace('\'', '"'), type);
    }

    @Test
    void v1ExtensionDescriptionIsConvertedToV2() throws IOException {
        // The input has no version and gives properties as an object with translationsUri and
        // elements.
        ExtensionDescription d = read("{'name':'addon','host':'127.0.0.1','port':8080,'healthPath':'/health',"
                + "'properties':{'translationsUri':'/i18n','elements':[{'id':'m1','targetId':'MainMenuBar','type':'MenuItem',"
                + "'kind':'MenuItem','menuLabel':'label.m1','uri':'/ui/m1','available':{'operator':'and','values':["
                + "{'var':'isAdmin','operator':'eq','value':'true'},{'var':'projectId','operator':'neq'}]}}]}}",
                ExtensionDescription.class);

        // Conversion stamps version "2" and numbers the generated properties: props1 for the
        // translations, props2 for the element's IFrame and props3 for its menu entry.
        assertEquals("2", d.getVersion());
        assertEquals("addon", d.getName());
        assertEquals("/i18n", ((TranslationProvider) d.getPropertyById("props1")).getUri());
        assertEquals("/ui/m1", ((IFrameDescriptor) d.getPropertyById("props2")).getUri());
        MenuUIContributor menu = (MenuUIContributor) d.getPropertyById("props3");
        assertEquals("m1", menu.getMenuItemId());
        // The menu's action refers to props2 by id instead of holding the IFrame itself.
        assertEquals("props2", ((ActionExtensionPropertyReference) menu.getAction()).getRefPropertyId());
        // The and/eq/neq condition becomes a LogicalExpression of CompareExpressions; a compare
        // given no value converts with a null value.
        assertEquals(new LogicalExpression(LogicalExpression.LogicalOperator.AND, List.of(
                new CompareExpression("isAdmin", CompareExpression.CompareOperator.EQ, "true"),
                new CompareExpression("projectId", CompareExpression.CompareOperator.NEQ, null))), menu.getAvailable());
    }

    @Test
    void v2ExtensionDescriptionIsReadAsIs() throws IOException {
        ExtensionDescription d = read("{'version':'2','name':'addon','port':'8080','properties':["
                + "{'propertyType':'translationProvider.builtin.ots','propertyId':'t','uri':'/i18n'}]}", ExtensionDescription.class);

        // In this form the port string "8080" is not kept, so getPort returns null.
        assertEquals(null, d.getPort());
        // Properties here keep their own propertyId, "t", and are not renumbered.
        assertEquals("/i18n", ((TranslationProvider) d.getPropertyById("t")).getUri());
    }

    @Test
    void licenseConfigurationKindFollowsAutoRegistration() throws IOException {
        // Only the members present decide the kind: autoRegistration gives
        // HCLFNLicensingConfiguration and floatingUsers gives IBMLicensingConfiguration, while the
        // absent bvtMode reads as false in both.
        assertEquals(new HCLFNLicensingConfiguration("https://fn", false, true),
                read("{'server':'https://fn','autoRegistration':true}", LicenseConfiguration.class));
        assertEquals(new IBMLicensingConfiguration("https://ibm", false, 20),
                read("{'server':'https://ibm','floatingUsers':20}", LicenseConfiguration.class));
    }

    @Test
    void licensingStatusWithoutFeatures() throws IOException {
        // The configuration has only a server, and every feature and user collection is empty.
        LicensingStatus s = read("{'configuration':{'server':'s'},'licenseServerStatus':'disconnected','brand':'HCL',"
                + "'availableFeatures':{},'mappedFeatures':{},'namedUsers':[],'activeUsers':{}}", LicensingStatus.class);

        assertTrue(s.availableFeatures().isEmpty());
        // The lowercase "disconnected" maps to the DISCONNECTED constant.
        assertEquals(LicensingStatus.LicenseServerStatus.DISCONNECTED, s.licenseServerStatus());
    }

    @Test
    void nilSpaceIsTheRoot() throws IOException {
        // The parent is given only by an id and a slug.
        Space s = read("{'id':'5f0c6bde-3b7e-4b6a-9a53-0e8d2f1f2a10','name':'Team','slug':'team','created':'2024-01-02T03:04:05Z',"
                + "'public':true,'parent':{'id':'00000000-0000-0000-0000-000000000000','slug':'root'}}", Space.class);

        // Reading the Space interface yields a SpaceImpl, and the JSON name comes back through
        // getDisplayName.
        assertInstanceOf(SpaceImpl.class, s);
        assertEquals("Team", s.getDisplayName());
        assertTrue(s.isPublic());
        // assertSame shows that the parent is the shared RootSpace instance and not a new object
        // built from the JSON.
        assertSame(RootSpace.instance(), s.getParent());
    }

    @Test
    void channelKindFollowsItsMembers() throws IOException {
        // With both present, locale wins over url and gives the user-message webhook; "de" becomes
        // a Locale whose language is de.
        assertEquals("de", ((UserMessageWebhookChannelRegistration) read(
                "{'name':'n','url':'http://127.0.0.1/hook','locale':'de'}", ChannelRegistration.class)).getLocale().getLanguage());
        // url alone gives a plain webhook, with the text parsed into a URL.
        assertEquals("/hook", ((WebhookChannelRegistration) read(
                "{'name':'n','url':'http://127.0.0.1/hook'}", ChannelRegistration.class)).getUrl().getPath());
        assertEquals("mail", ((SMTPChannelRegistration) read(
                "{'name':'n','host':'mail'}", ChannelRegistration.class)).getHost());
        // A name with none of locale, url or host matches no kind, so reading fails with an
        // IOException.
        assertThrows(IOException.class, () -> read("{'name':'n'}", ChannelRegistration.class));
    }
}
