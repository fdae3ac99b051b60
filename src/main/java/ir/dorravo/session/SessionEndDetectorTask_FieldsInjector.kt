/*
 * Fills a SessionEndDetectorTask's sessionProvider and appState fields from their providers;
 * injectFields must run before the task reads either field.
 */
package ir.dorravo.session

import ir.dorravo.di.AppState_Provider
import ir.dorravo.internal.utils.common.di.FieldsInjector

internal object SessionEndDetectorTask_FieldsInjector : FieldsInjector<SessionEndDetectorTask> {
    override fun injectFields(instance: SessionEndDetectorTask) {
        instance.sessionProvider = SessionProvider_Provider.get()
        instance.appState = AppState_Provider.get()
    }
}
