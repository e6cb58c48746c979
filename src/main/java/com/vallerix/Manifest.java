package com.vallerix;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    /**
     * Generated from the manifest declaration, so change it there, not here.
     */
    public static final String READ="com.vallerix.fileprovider.READ";
  }
}
