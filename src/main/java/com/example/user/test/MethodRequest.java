package com.example.user.test;

/** The same request body as ApiRequest, under the name its screen uses. */
public class MethodRequest extends ApiRequest {
}
