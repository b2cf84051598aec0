package com.talvolin.elsevier.piyp.model.pojo;

/**
 * Gson target for an entry of an abstract's "abstract_authors".
 */
public class Author {
    public long id;
    public String name, email;
}
