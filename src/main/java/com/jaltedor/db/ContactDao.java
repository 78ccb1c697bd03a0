/*
 * Declares contact storage: insert one, list all, and delete by _id.
 */
package com.jaltedor.db;

import com.jaltedor.vo.Contact;

import java.util.List;

public interface ContactDao {

    void insert(Contact contact);

    List<Contact> contacts();

    void delete(int _id);
}
