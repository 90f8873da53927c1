/*
 * Response entity for replies with no payload; its results field is typed as EmptyRequest itself.
 */
package com.lanrefen.healson.load;

public class EmptyRequest extends ObjectRequest<EmptyRequest> {
}
