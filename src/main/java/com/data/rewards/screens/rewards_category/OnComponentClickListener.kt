package com.data.rewards.screens.rewards_category

import com.elberex.core.data.ComponentData

/**
 * Интерфейс реакции на нажатие элемента списка
 */
interface OnComponentClickListener {

    /**
     * Нажата награда
     * @param componentData данные компонента
     */
    fun onClick(componentData: ComponentData)
}
