/*
 * Holds a type code plus two prices, one plain and one with tax.
 */
package jp.veltevo.nengacore.retrofit.response

data class UserDesignPaper(
        var type: Int,
        var price: Int,
        var priceWithTax: Int)
