package com.weldaza.fma.model;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * The checked-out cart. When the server turns the payment down because its amount differs from
 * the cart's total (a rounding difference of pennies), the pennyDiff is the total to pay instead.
 */
public class CheckoutShoppingCartResponse extends BaseMindBodyResponse {

    private static final Pattern AMOUNT_MISMATCH = Pattern.compile(
            ".*payment amount.*does not match.*total.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private ShoppingCart shoppingCart;

    public void setShoppingCart(ShoppingCart shoppingCart) {
        this.shoppingCart = shoppingCart;
    }

    /**
     * The cart's grand total when the payment failed on an amount mismatch, else zero.
     */
    public BigDecimal getPennyDiff() {
        if (!isSuccess() && shoppingCart != null && getMessage() != null
                && AMOUNT_MISMATCH.matcher(getMessage()).matches()) {
            return BigDecimal.valueOf(shoppingCart.getGrandTotal());
        }
        return BigDecimal.ZERO;
    }
}
