package com.weldavel.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * The cart as Jackson reads it from shopping-carts/items. GET answers with the array of cart
 * lines and DELETE with an object, so any JSON value is taken whole.
 */
public class ShoppingCartDTO {
    private final JsonNode cart;

    /**
     * DELEGATING hands the whole JSON value to the constructor instead of matching properties, so
     * both an array and an object bind.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public ShoppingCartDTO(JsonNode cart) {
        this.cart = cart;
    }
}
