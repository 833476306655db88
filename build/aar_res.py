#!/usr/bin/env python3
"""Rewrites an AAR's res/ (written for AAPT2) into a form Debian's aapt v1 takes. usage: aar_res.py SRC_RES OUT_RES"""
import os, re, shutil, sys
src, out = sys.argv[1:3]
shutil.rmtree(out, ignore_errors=True)
files = [(d, f) for d, _, fs in os.walk(src) for f in fs]
macros = {}
for d, f in files:
    if os.path.basename(d).startswith('values') and f.endswith('.xml'):
        for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', open(os.path.join(d, f), encoding='utf-8').read(), re.S):
            macros[m.group(1)] = m.group(2).strip()
def styleable(m):  # android: attrs in a styleable are references only; drop duplicates
    seen, body = set(), []
    for a in re.finditer(r'<attr\b([^>]*?)(/>|>.*?</attr>)', re.sub(r'<!--.*?-->', '', m.group(2), flags=re.S), re.S):
        name = re.search(r'name="([^"]+)"', a.group(1)).group(1)
        if name in seen: continue
        seen.add(name)
        body.append(f'<attr name="{name}"/>' if name.startswith('android:') else a.group(0))
    return m.group(1) + '\n        '.join(body) + '</declare-styleable>'
for d, f in files:
    rel = os.path.relpath(d, src); o = os.path.join(out, rel); os.makedirs(o, exist_ok=True)
    p = os.path.join(d, f)
    if not f.endswith('.xml'):
        shutil.copyfile(p, os.path.join(o, f)); continue
    s = open(p, encoding='utf-8').read()
    for _ in range(3):
        s = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), s)
    if os.path.basename(d).startswith('values'):
        s = re.sub(r'<macro name="[^"]+">.*?</macro>', '', s, flags=re.S)
        s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<dimen name="([^"]+)">([-\d.]+%p?)</dimen>', r'<item type="dimen" name="\1" format="fraction">\2</item>', s)
        s = re.sub(r'(<declare-styleable name="[^"]+">)(.*?)</declare-styleable>', styleable, s, flags=re.S)
    else:
        s = re.sub(r'"@id/', '"@+id/', s)
    open(os.path.join(o, f), 'w', encoding='utf-8').write(s)
