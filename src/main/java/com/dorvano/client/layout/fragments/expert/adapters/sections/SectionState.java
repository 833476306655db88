package com.dorvano.client.layout.fragments.expert.adapters.sections;

public enum SectionState {

    LOADING,
    LOADED,
    FAILED,
    EMPTY;
}
