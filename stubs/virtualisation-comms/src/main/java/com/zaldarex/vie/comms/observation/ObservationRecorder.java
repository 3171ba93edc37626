// Stand-in for the virtualisation server's client library (com.zaldarex.vie.comms.observation.ObservationRecorder).
package com.zaldarex.vie.comms.observation;

public interface ObservationRecorder {
}
