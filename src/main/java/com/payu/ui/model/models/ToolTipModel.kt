/*
 * Title, description and optional icon resource for one tooltip.
 */
package com.payu.ui.model.models

class ToolTipModel(val title: String?, val description: String?, val icon: Int?)
