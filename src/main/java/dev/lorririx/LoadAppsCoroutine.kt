package dev.lorririx

import android.content.Context

// Coroutine body that loads the installed apps for AppScreen
internal suspend fun loadAppsCoroutine(context: Context) = loadApps(context)
