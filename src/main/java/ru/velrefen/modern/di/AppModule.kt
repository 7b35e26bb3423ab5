/*
 * Hilt module binding one unqualified singleton String, read once from App.getRouterContext() and
 * reused for the app's lifetime.
 */
package ru.velrefen.modern.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import ru.velrefen.App

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    @Singleton
    fun provideRouterContext(): String {
        return App.getRouterContext()
    }
}
