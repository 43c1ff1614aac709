package com.weldavel.model;

/**
 * A basket line: a product and its quantity, cached by the product's getProductId().
 */
public class CartLine extends OrderItem {
    private Product product;
    private int quantity;

    /**
     * Leaves product null and quantity 0 until the setters run.
     */
    public CartLine() {
    }

    public CartLine(Product product, int quantity) {
        this.product = product;
        this.quantity = quantity;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Stored as given; no range is enforced here.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
