/*
 * Declares an empty interface, so implementing it requires no methods.
 */
package com.jh.contact.group.callback;

public interface ISetGroupApproveCallback {
}
