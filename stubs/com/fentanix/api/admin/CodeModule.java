// Stand-in for the content engine client API: CodeModule.
package com.fentanix.api.admin;

import com.fentanix.api.core.Document;

public interface CodeModule extends Document {
}
