#!/usr/bin/env python3
"""Link-time supplement to Debian's API-29 framework-res.apk: every public android.R name of the android-all (API 35) jar
that API 29 lacks, with its API-35 id and a placeholder value. Read by aapt only (Robolectric uses the real SDK at run time).
usage: framework_extra.py ANDROID_ALL_JAR FRAMEWORK_RES_APK OUT_DIR"""
import re, subprocess, sys, os
jar, fres, out = sys.argv[1:4]
TYPES = ['attr', 'bool', 'color', 'dimen', 'drawable', 'fraction', 'id', 'integer', 'string', 'style']
old, tbyte, maxidx = {}, {}, {}
for line in subprocess.run(['aapt', 'dump', 'resources', fres], capture_output=True, text=True).stdout.splitlines():
    m = re.match(r'\s*spec resource 0x01(..)(....) android:([a-z]+)/(\S+):', line)
    if m:
        t = m.group(3); old.setdefault(t, set()).add(m.group(4)); tbyte[t] = m.group(1)
        maxidx[t] = max(maxidx.get(t, 0), int(m.group(2), 16))
new = {}
javap = subprocess.run(['javap', '-constants', '-cp', jar] + [f'android.R${t}' for t in TYPES], capture_output=True, text=True).stdout
t = None
for line in javap.splitlines():
    m = re.match(r'public final class android\.R\$(\w+)', line)
    if m: t = m.group(1); continue
    m = re.match(r'\s*public static final int (\w+) = (-?\d+);', line)
    if m and t: new.setdefault(t, {})[m.group(1)] = int(m.group(2)) & 0xffffffff
vals, pubs = [], []
for t in TYPES:
    if t not in tbyte: continue
    top = maxidx[t]
    for name, rid in sorted(new.get(t, {}).items(), key=lambda x: x[1]):
        aapt_name = name.replace('_', '.') if t == 'style' else name
        if aapt_name in old[t] or name in old[t] or f'{(rid >> 16) & 0xff:02x}' != tbyte[t]: continue
        top = max(top, rid & 0xffff)
        pubs.append(f'<public type="{t}" name="{aapt_name}" id="0x{rid:08x}"/>')
        vals.append({'attr': f'<attr name="{name}"/>', 'bool': f'<bool name="{name}">false</bool>',
                     'color': f'<color name="{name}">#ff808080</color>', 'dimen': f'<dimen name="{name}">0dp</dimen>',
                     'drawable': f'<drawable name="{name}">#00000000</drawable>', 'fraction': f'<fraction name="{name}">0%</fraction>',
                     'id': f'<item type="id" name="{name}"/>', 'integer': f'<integer name="{name}">0</integer>',
                     'string': f'<string name="{name}">x</string>', 'style': f'<style name="{aapt_name}"/>'}[t])
    # pad the type past both frameworks' last index: aapt takes the entry count of a type from the first package
    pad = f'zz_pad_{t}'
    pubs.append(f'<public type="{t}" name="{pad}" id="0x01{tbyte[t]}{top + 1:04x}"/>')
    vals.append({'attr': f'<attr name="{pad}"/>', 'bool': f'<bool name="{pad}">false</bool>', 'color': f'<color name="{pad}">#0000</color>',
                 'dimen': f'<dimen name="{pad}">0dp</dimen>', 'drawable': f'<drawable name="{pad}">#0000</drawable>',
                 'fraction': f'<fraction name="{pad}">0%</fraction>', 'id': f'<item type="id" name="{pad}"/>',
                 'integer': f'<integer name="{pad}">0</integer>', 'string': f'<string name="{pad}">x</string>', 'style': f'<style name="{pad}"/>'}[t])
os.makedirs(f'{out}/res/values', exist_ok=True)
with open(f'{out}/res/values/values.xml', 'w') as f:
    f.write('<resources>\n' + '\n'.join(vals) + '\n</resources>\n')
with open(f'{out}/res/values/public.xml', 'w') as f:
    f.write('<resources>\n' + '\n'.join(pubs) + '\n</resources>\n')
with open(f'{out}/AndroidManifest.xml', 'w') as f:
    f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
print(f'framework-extra: {len(pubs)} resources')
