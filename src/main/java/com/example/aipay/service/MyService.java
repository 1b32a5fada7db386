package com.example.aipay.service;

/**
 * Placeholder type of SetUpActivity's unused mService field.
 */
public class MyService {
}
