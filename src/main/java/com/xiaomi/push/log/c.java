/*
 * Runs as a task in log manager b. Its b() step creates a .logcache directory under the app's
 * external files directory and stores in field a the File that class a returns for the given level
 * and date range. Its c() step then queues a new b.c task for that file and calls b.access$3000
 * with 0.
 */
package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

/**
 * 该任务把指定日期范围内的日志打包放到缓存目录 .logcache，
 * 然后为打包好的文件添加下一个任务
 */
class c extends b.b_2 {
    final Date d;
	final String f;
	final int b_3;
	final b h;
	File a;
	final String e;
    final Date c_2 ;
	final boolean g;

	c(b logmanager, int loglevel, Date startdate, Date enddate, String tag, String suffix, boolean flag) {
		logmanager.super();
		this.h = logmanager;
		this.b_3 = loglevel;
		this.c_2 = startdate;
		this.d = enddate;
		this.e = tag;
		this.f = suffix;
		this.g = flag;
	}

	@Override
	public void b() {
		if (!com.xiaomi.channel.commonutils.file.c.d()) {
			return;
		}
		try {
			File dir = new File(this.h.b_3.getExternalFilesDir(null) + "/.logcache");
			dir.mkdirs();
			if (!dir.isDirectory()) {
				return;
			}
			a packer = new a();
			packer.a(b_3);
			this.a = packer.a(this.h.b_3, c_2, d, dir);
		} catch(NullPointerException ex) {
			// Any NullPointerException in this block ends the step with field a unchanged, so c()
			// queues no follow-up task for a missing file.
			return;
		}
	}

	@Override
	public void c() {
		if (this.a != null && this.a.exists()) {
			b logManager = this.h;
			logManager.a.add(logManager. new c(e, f, a, g));
		}
		
		// This call runs whether or not a follow-up task was queued above.
		b.access$3000(h, 0L);
	}
}
