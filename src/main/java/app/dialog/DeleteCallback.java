/*
 * Receives the outcome of a product deletion, which FileDeleteDialog reports after deleteProduct
 * returns.
 */
package app.dialog;

public interface DeleteCallback {
    void DeleteSuccess();

    public void DeleteFailed();
}
