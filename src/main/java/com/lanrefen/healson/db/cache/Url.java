package com.lanrefen.healson.db.cache;

/**
 * Holds no members.
 */
public class Url {
}
