/*
 * Feature names matched by ensureFeature; formatFeatures shows desc in place of the name.
 */
package com.solneto.wordeditor.vip

enum class FeatureEnum(val desc: String) {
    WORD_EDITOR("文档编辑")
}
