/*
 * Debug screen that shows a fixed markdown sample so its formatting can be checked by eye.
 * onCreate builds a full-size frame holding a padded scroll with one expanding text view and sets
 * it as the screen's view. It then finds that text view again by id and passes the sample to
 * toMarkDown.
 */
package com.elberex.core.utils.markdown

import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.dp
import com.elberex.core.experemental.screens.AndroidScreen
import com.elberex.core.toMarkDown
import com.elberex.viewdsl.DslR
import com.elberex.viewdsl.frame
import com.elberex.viewdsl.scroll
import com.elberex.viewdsl.text

class MarkdownDebugScreen : AndroidScreen() {
    override fun onCreate() {
        super.onCreate()
        val fullScreen = root.frame {
            expand()
            scroll {
                padding(context.dp(16))
                text {
                    expand()
                    // The findViewById call after setView depends on this id; if the id changes,
                    // the lookup returns nothing and the markdown call fails.
                    id = DslR.id.text
                    style = R_2.style.Body2Regular
                }
            }
        }
        setView(fullScreen)
        // The sample covers a level-1 heading with closing hashes, bold text, a numbered and a
        // bulleted list, an inline link, a block quote holding a level-3 heading, and an image.
        root.findViewById<TextView>(DslR.id.text).toMarkDown(
            """# Что такое MBA образование?🙂 #

**MBA (Master of Business Administration, мастер делового администрирования)** — даже не столько программа обучения, как степень квалификации менеджера (в управлении). Здесь важно ее наличие, что указывает на владение навыками необходимыми для руководителя среднего и высшего звена. На сегодняшний день отсутствует единый стандарт, который позволил бы разделить степени владения данными навыками, поэтому учитываетс я только сам факт наличия соответствующего диплома. 🙂

1. Возможность получить углубленные знания в сфере ведения бизнеса, от которыхможно получить практическую пользу в ежедневной работе.
2. Повышенные шансы стать руководителем крупной фирмы. Движение по карьерной лестнице у владельцев этого образования [обеспечено.](https://google.com)

- Возможность получить углубленные знания в сфере ведения бизнеса.
- Повышенные шансы стать руководителем крупной фирмы.

> ### Несмотря на отсутствие единых мировых стандартов по оценке уровня образования MBA принято выделять четыре основные группы, имеющие довольно четкие границы. ###

![google image](https://upload.wikimedia.org/wikipedia/commons/e/e0/Long_March_2D_launching_VRSS-1.jpg)
"""
        )
    }
}
