package com.amazon.weblab.mobile.repository;

/**
 * Marker interface for repositories.
 */
public interface IRepository {
}
