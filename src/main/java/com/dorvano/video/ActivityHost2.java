package com.dorvano.video;

/**
 * Declares no members, so implementing it adds no behaviour.
 */
public interface ActivityHost2 {
}
