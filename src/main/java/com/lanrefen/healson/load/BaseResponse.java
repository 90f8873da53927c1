package com.lanrefen.healson.load;

/**
 * A response whose body is not read.
 */
public class BaseResponse extends ObjectRequest<BaseResponse> {
}
