package com.dorvano.client.layout.fragments.expert.adapters.sections;

public interface ChannelSectionContract {

}
