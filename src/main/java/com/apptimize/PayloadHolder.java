/*
 * A node with an identifier and a link to an owning holder. Holders can be linked into a chain
 * through that owner field.
 */
package com.apptimize;

class PayloadHolder {
    final PayloadHolder owner;
    final String identifier;

    PayloadHolder(PayloadHolder owner, String identifier) {
        this.owner = owner;
        this.identifier = identifier;
    }
}
