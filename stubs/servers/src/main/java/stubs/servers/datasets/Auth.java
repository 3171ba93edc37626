// Part of the stand-in servers for the datasets service (stubs.servers.datasets): the gateway's sign-in.
// Clients log in with their id and secret (client_credentials, HTTP Basic or form fields) and get a JWT
// signed RS256 with this server's key; the key is published as a JWK set. A wrong secret is refused.
package stubs.servers.datasets;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubs.servers.datasets.Call.Reply;

final class Auth {

    static final long LIFETIME_SECONDS = 3600;
    private static final String KID = "stand-in";

    /** client id to secret; the gateway's users */
    final Map<String, String> clients;
    private final KeyPair keys;

    Auth(Map<String, String> clients) {
        this.clients = Map.copyOf(clients);
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            this.keys = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    Reply handle(Call call) {
        if (call.is("GET", 2) && call.path.get(1).equals("jwks")) {
            RSAPublicKey key = (RSAPublicKey) keys.getPublic();
            Map<String, Object> jwk = new LinkedHashMap<>();
            jwk.put("kty", "RSA");
            jwk.put("kid", KID);
            jwk.put("use", "sig");
            jwk.put("alg", "RS256");
            jwk.put("n", base64(unsigned(key.getModulus())));
            jwk.put("e", base64(unsigned(key.getPublicExponent())));
            return Reply.json(Map.of("keys", List.of(jwk)));
        }
        if (call.is("POST", 2) && call.path.get(1).equals("token")) {
            return token(call);
        }
        return Reply.problem(404, "no such resource");
    }

    private Reply token(Call call) {
        Map<String, List<String>> form = Call.form(call.text());
        String id = first(form, "client_id");
        String secret = first(form, "client_secret");
        String basic = call.headers.getFirst("Authorization");
        if (basic != null && basic.regionMatches(true, 0, "Basic ", 0, 6)) {
            String[] idSecret = new String(Base64.getDecoder().decode(basic.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            id = idSecret[0];
            secret = idSecret.length > 1 ? idSecret[1] : "";
        }
        if (!"client_credentials".equals(first(form, "grant_type"))) {
            return Reply.json(400, Map.of("error", "unsupported_grant_type"));
        }
        if (id == null || secret == null || !secret.equals(clients.get(id))) {
            return Reply.json(401, Map.of("error", "invalid_client", "error_description", "Bad client credentials"));
        }
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("access_token", sign(id));
        token.put("token_type", "bearer");
        token.put("expires_in", LIFETIME_SECONDS);
        return Reply.json(token);
    }

    String sign(String client) {
        long now = Instant.now().getEpochSecond();
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("sub", client);
        claims.put("client_id", client);
        claims.put("scope", List.of("datasets"));
        claims.put("iat", now);
        claims.put("exp", now + LIFETIME_SECONDS);
        claims.put("jti", UUID.randomUUID().toString());
        String signed = base64(Json.write(Map.of("alg", "RS256", "typ", "JWT", "kid", KID)).getBytes(StandardCharsets.UTF_8))
                + "." + base64(Json.write(claims).getBytes(StandardCharsets.UTF_8));
        try {
            Signature rsa = Signature.getInstance("SHA256withRSA");
            rsa.initSign(keys.getPrivate());
            rsa.update(signed.getBytes(StandardCharsets.US_ASCII));
            return signed + "." + base64(rsa.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The client a JWT of this server was issued to, or null when its signature is not ours or it has expired. */
    String verify(String jwt) {
        String[] parts = jwt == null ? new String[0] : jwt.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            Signature rsa = Signature.getInstance("SHA256withRSA");
            rsa.initVerify(keys.getPublic());
            rsa.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!rsa.verify(Base64.getUrlDecoder().decode(parts[2]))) {
                return null;
            }
            Map<String, Object> claims = Json.parseObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            Object exp = claims.get("exp");
            if (!(exp instanceof Number) || ((Number) exp).longValue() < Instant.now().getEpochSecond()) {
                return null;
            }
            return (String) claims.get("client_id");
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static String first(Map<String, List<String>> form, String name) {
        List<String> values = form.get(name);
        return values == null ? null : values.get(0);
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return bytes[0] == 0 && bytes.length > 1 ? java.util.Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
