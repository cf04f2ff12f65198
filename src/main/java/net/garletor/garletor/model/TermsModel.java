package net.garletor.garletor.model;

/**
 * Stored under AppUtils.termsKey once the user agrees to the terms.
 */
public class TermsModel {

    public boolean isAgree;

}
