/*
 * A marker component without data; presence alone carries its meaning.
 */
package com.elberex.core.data

object HasImagesComponent : Component
