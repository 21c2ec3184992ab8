/*
 * Holds a response that lists agreements, each with its id and URL.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class AgreementEntity extends BaseEntity {
    public List<AgreementItem> items;

    public static class AgreementItem implements Serializable {
        public String agreement_id;
        public String agreement_url;
    }
}
