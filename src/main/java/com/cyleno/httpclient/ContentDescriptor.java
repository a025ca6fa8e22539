package com.cyleno.httpclient;

/**
 * Describes a content body; ContentBody extends it.
 */
public interface ContentDescriptor {
}
