/*
 * Builds proxy Condition trees that match connections to a given host, whether they use the name
 * as given, any other name or address it resolves to, or a loopback destination. The loopback case
 * applies only when the connection comes from one of this machine's addresses. Leaf HOST and
 * SOURCE_HOST conditions are combined into left-nested OR/AND nodes by fold, which treats a null
 * side as absent. decoratedOr keeps the plain requested-host condition as the simplified display
 * form. buildURLConditionForConnection rewrites every HOST leaf into a URL leaf by substituting
 * that host into the connection URL, and falls back to a single URL condition if anything fails.
 */
package com.zaldarex.vie.comms.proxy.util;

import com.zaldarex.vie.comms.proxy.Proxy.Condition;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * HostConditionBuilder generates proxy conditions for a given host.
 *
 */
public class HostConditionBuilder {

   private static final Logger logger = LoggerFactory.getLogger(HostConditionBuilder.class);

   /**
    * Defaults to false, so the local-source-to-loopback branch is included unless this is switched
    * on.
    */
   private boolean excludeSourceMatching;

   /**
    * Loopback destination names used by callToLocalService, covering the name, the IPv4 literal
    * and the expanded IPv6 literal.
    */
   private static final Collection<String> LOCAL_HOST_NAMES = Collections.unmodifiableList(Arrays.asList("localhost", "127.0.0.1", "0:0:0:0:0:0:0:1"));

   /**
    * if set to true condition will never have local source to local destination condition.
    * @param excludeSourceMatching boolean value
    * @return HostConditionBuilder
    */
   public HostConditionBuilder excludeSourceMatching(boolean excludeSourceMatching) {
      this.excludeSourceMatching = excludeSourceMatching;
      return this;
   }

   /**
    * Never returns null: a null hostname, or any exception while building, yields a single URL
    * condition holding connectionURL unchanged.
    */
   public Condition buildURLConditionForConnection(String connectionURL, String hostname) {

      Condition condition = null;

      if(hostname != null) {

         try {
            Condition hostCondition   = buildHostConditions(hostname);
            condition                 = convertToURLCondition(connectionURL, hostname, hostCondition);
         }
         catch (Exception e) {
            logger.log(Level.WARNING, e, "Unable to build condition for hostname: " + hostname);
         }
      }


      if(condition == null) {
         Condition.Builder builder = Condition.newBuilder();

         builder.setType(Condition.Type.URL);
         builder.setStringCondition(connectionURL);
         condition = builder.build();
      }

      return condition;
   }

   /**
    * The result is OR(requested host, other resolved names, (any local source AND loopback
    * destination)). The last branch is omitted when excludeSourceMatching is set, and the
    * requested host alone is the display form.
    */
   public Condition buildHostConditions(String hostname) {

      Condition requestedHost = buildConditionForHost(hostname, Condition.Type.HOST);

      InetAddress[] resolvedHosts;

      try {
         // For an IP literal this does no DNS lookup and returns that address. An unknown name
         // returns only the plain host condition.
         resolvedHosts = InetAddress.getAllByName(hostname);
      }
      catch (UnknownHostException e) {
         // failed to resolve host name, return
         logger.log(Level.WARNING, "Failed to resolve hostname " + hostname);
         return requestedHost;
      }

      // LinkedHashSet drops duplicates and keeps first-seen order. Each address contributes its
      // host name, canonical name and textual address.
      Set<String> otherResolvedHosts = addAllNames(resolvedHosts, new LinkedHashSet<String>());

      // The requested name is removed because requestedHost already covers it. If nothing else
      // remains, otherResolvedNames is null and fold ignores it.
      otherResolvedHosts.remove(hostname);

      Condition otherResolvedNames = buildConditionForHost(otherResolvedHosts, Condition.Type.HOST);

      if(excludeSourceMatching) {
         return decoratedOr(requestedHost, otherResolvedNames);
      }

      return decoratedOr(requestedHost, or(otherResolvedNames, callToLocalService(getSrcHostIps(resolvedHosts))));
   }

   /**
    * Collects every address by which traffic could appear to come from this machine: the resolved
    * addresses, the local host address, each interface address, and both loopback literals. Lookup
    * failures are ignored, so the set is never empty.
    */
   private Set<String> getSrcHostIps(InetAddress[] resolvedHosts) {
      Set<String> srcHostIps = new LinkedHashSet<String>();
      //add return values of getAllByName
      for(InetAddress address : resolvedHosts) {
         srcHostIps.add(address.getHostAddress());
      }
      //add ip of localhost
      try {
         srcHostIps.add(InetAddress.getLocalHost().getHostAddress());
      } catch (UnknownHostException e) {
         // ignore this;
      } catch (Throwable e) {
      }

      //add ips of all network cards.
      try {
         Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
         for (NetworkInterface netint : Collections.list(nets)) {
            Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();
            for (InetAddress inetAddress : Collections.list(inetAddresses)) {
               srcHostIps.add(inetAddress.getHostAddress());
            }
         }
      } catch (SocketException e2) {
      } catch (Throwable e) {
      }

      //add localhost ip
      srcHostIps.add("127.0.0.1");
      srcHostIps.add("0:0:0:0:0:0:0:1");

      return srcHostIps;
   }

   private Condition callToLocalService(Iterable<String> srcHostIps) {
      Condition srcHost = null;

      for (String srcHostIp : srcHostIps) {
         srcHost = or(srcHost, buildConditionForHost(srcHostIp, Condition.Type.SOURCE_HOST));
      }

      Condition dstHost = null;
      for(String local : LOCAL_HOST_NAMES) {
         Condition c = buildConditionForHost(local, Condition.Type.HOST);
         dstHost = or(dstHost, c);
      }

      return and(srcHost, dstHost);
   }

   /**
    * The returned tree is OR(first, secondary), with the original first condition attached as its
    * simplified display condition.
    */
   private Condition decoratedOr(Condition firstCondition, Condition secondaryConditions) {
      Condition simplifiedDisplayCondition = firstCondition;
      firstCondition                       = or(firstCondition, secondaryConditions);
      firstCondition                       = firstCondition.toBuilder().setSimplifiedDisplayCondition(simplifiedDisplayCondition).build();

      return firstCondition;
   }

   private Condition convertToURLCondition(String connectionURL, String hostname, Condition condition) {
      Condition.Builder builder = condition.toBuilder();

      if(condition.getType() == Condition.Type.HOST) {
         String host                      = condition.getStringCondition();
         String urlConnection             = connectionURL.replace(hostname, host);
         builder.setType(Condition.Type.URL);
         builder.setStringCondition(urlConnection);
      }

      if(condition.hasFirstCondition()) {
         Condition first = condition.getFirstCondition();
         builder.setFirstCondition(convertToURLCondition(connectionURL, hostname, first));
      }
      if(condition.hasSecondCondition()) {
         Condition second = condition.getSecondCondition();
         builder.setSecondCondition(convertToURLCondition(connectionURL, hostname, second));
      }
      if(condition.hasSimplifiedDisplayCondition()) {
        Condition simplified = condition.getSimplifiedDisplayCondition();
        builder.setSimplifiedDisplayCondition(convertToURLCondition(connectionURL, hostname, simplified));
      }

      return builder.build();
   }

   private Condition buildConditionForHost(String hostname, Condition.Type value) {
      Condition.Builder builder = Condition.newBuilder();
      builder.setType(value);
      builder.setStringCondition(hostname);
      return builder.build();
   }

   /**
    * getHostName and getCanonicalHostName may each do a reverse DNS lookup, so this can be slow
    * for many addresses.
    */
   private <T extends Collection<? super String>> T addAllNames(InetAddress[] addresses, T hosts) {
      for(InetAddress address : addresses) {
         hosts.add(address.getHostName());
         hosts.add(address.getCanonicalHostName());
         hosts.add(address.getHostAddress());
      }

      return hosts;
   }

   /**
    * Returns null for an empty collection. Otherwise it returns a left-nested OR of one leaf per
    * name, e.g. or(or(a, b), c).
    */
   private Condition buildConditionForHost(Iterable<String> hosts, Condition.Type type) {
      Condition first = null;
      for (String h : hosts) {
         Condition host = buildConditionForHost(h, type);
         first = or(first, host);
      }

      return first;
   }

   private Condition or(Condition first, Condition second) {
      return fold(Condition.Type.OR, first, second);
   }

   private Condition and(Condition first, Condition second) {
      return fold(Condition.Type.AND, first, second);
   }

   /**
    * If one side is null the other is returned, and two nulls give null. Only two non-null sides
    * produce a new op node.
    */
   private Condition fold(Condition.Type op, Condition first, Condition second) {
      if(first == null || second == null) {
         if(second != null)
            first = second;
      }
      else {
         Condition.Builder orCondition = Condition.newBuilder();
         orCondition.setType(op);
         orCondition.setFirstCondition(first);
         orCondition.setSecondCondition(second);
         first = orCondition.build();
      }

      return first;
   }
}
