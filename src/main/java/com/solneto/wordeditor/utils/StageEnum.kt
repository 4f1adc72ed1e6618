/*
 * Stages are ordered by value, and isVipRequired compares them against the charge stage.
 */
package com.solneto.wordeditor.utils

enum class StageEnum(val value: Int) {
    new_doc(1), save_doc(2), export(3)
}

enum class ChargeStageEnum {
    charge_on_new_doc, charge_on_save_doc, charge_on_export
}
