// Stand-in for afinal's net.tsz.afinal.FinalActivity (afinal is not served here).
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * An Activity that, once its content view is set, fills every field annotated with
 * {@link ViewInject} by findViewById and wires the named click method.
 */
public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView();
	}

	/**
	 * Injects the annotated fields of the concrete activity class.
	 */
	private void initInjectedView() {
		for (Field field : getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			View view = findViewById(inject.id());
			try {
				field.setAccessible(true);
				field.set(this, view);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			String click = inject.click();
			if (view != null && click.length() > 0) {
				view.setOnClickListener(new ClickInvoker(click));
			}
		}
	}

	/**
	 * Calls the activity's public method of the given name with the clicked view.
	 */
	private class ClickInvoker implements View.OnClickListener {
		private final String methodName;

		ClickInvoker(String methodName) {
			this.methodName = methodName;
		}

		@Override
		public void onClick(View v) {
			try {
				Method method = FinalActivity.this.getClass().getMethod(methodName, View.class);
				method.invoke(FinalActivity.this, v);
			} catch (Exception e) {
				throw new RuntimeException("click method " + methodName + " failed", e);
			}
		}
	}
}
