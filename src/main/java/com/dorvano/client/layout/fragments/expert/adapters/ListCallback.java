package com.dorvano.client.layout.fragments.expert.adapters;

public interface ListCallback {
}
