package com.dorvano.data;

/**
 * The company part of a customer's ASSISTANCE_STARTED payload: company_code, company_name,
 * company_chat_allowed and company_queue_allowed.
 */
public final class CompanyConfig {

    public String code;
    public String name;
    public boolean chatAllowed;
    public boolean queueAllowed;
    /** The company's id and logo, which the expert's assistance start copies from its company. */
    public String id;
    public String logo;
}
