package com.belmedor.areabusassistant;

import android.app.Application;

/**
 * 应用全局上下文
 */
public class AppContext extends Application {
}
