package com.talnoro.ghv.jdbc.common;

/**
 * What the driver does with a connection's statements: INACTIVE and VALIDATE run them on the real
 * database, LEARN runs them there and copies what they touch into the simulation database, SIMULATE
 * runs them on the simulation database.
 */
public enum Mode {
    INACTIVE, LEARN, VALIDATE, SIMULATE
}
