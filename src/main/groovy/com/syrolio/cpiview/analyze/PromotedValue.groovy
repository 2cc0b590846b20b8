/*
 * Pairs one string key with one string value in a mutable Groovy bean.
 */
package com.syrolio.cpiview.analyze

class PromotedValue {
    String key
    String value
}
