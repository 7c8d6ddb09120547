package com.elberex.authorization.screens.united_url_login

/** What the user did with a saved portal in the recent list. */
enum class Action {
    Click,
    Remove
}
