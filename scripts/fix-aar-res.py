#!/usr/bin/env python3
"""Rewrites a copy of AARs' res/ folders into what Debian's aapt (Android 10) reads.

Usage: fix-aar-res.py RES_DIR... [--drop ATTR...]
- <id name="x"/> becomes <item type="id" name="x"/>; <macro> values are put in place of @macro/ references;
- an attribute repeated in one declare-styleable is kept once; layouts' @id/ become @+id/;
  framework attributes lose a format given again; a fraction dimen (30%) becomes dp;
- folders for API 30 and newer are removed;
- with --drop, the android: attributes named (ones API 29 lacks) are taken out; those taken out of a
  declare-styleable are listed in dropped-styleables.txt beside the res folders, for fix-r.py.
"""
import os, re, shutil, sys

args = sys.argv[1:]
drop = args[args.index('--drop') + 1:] if '--drop' in args else []
dirs = args[:args.index('--drop')] if '--drop' in args else args

MACRO = re.compile(r'<macro name="([^"]+)">(.*?)</macro>\s*', re.S)

def dedupe_styleables(text):
    def one(m):
        seen, out = set(), []
        for line in m.group(0).split('\n'):
            a = re.search(r'<attr [^>]*name="([^"]+)"', line)
            if a and a.group(1) in seen and line.strip().endswith('/>'):
                continue
            if a:
                seen.add(a.group(1))
            out.append(line)
        return '\n'.join(out)
    return re.sub(r'<declare-styleable.*?</declare-styleable>', one, text, flags=re.S)

for d in dirs:
    for sub in os.listdir(d):
        if re.search(r'-v(3\d|[4-9]\d)\b', sub):
            shutil.rmtree(os.path.join(d, sub))
    files = [os.path.join(r, f) for r, _, fs in os.walk(d) for f in fs if f.endswith('.xml')]
    texts = {f: open(f, encoding='utf-8').read() for f in files}
    macros = {}
    for t in texts.values():
        macros.update({n: v.strip() for n, v in MACRO.findall(t)})
    for f, t in texts.items():
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
        new = MACRO.sub('', new)
        if '/layout' in f:
            new = new.replace('"@id/', '"@+id/')
        for _ in range(5):
            new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), new)
        new = dedupe_styleables(new)
        new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
        new = re.sub(r'(<dimen name="[^"]+">[\d.]+)%</dimen>', r'\1dp</dimen>', new)
        for a in drop:
            for st in re.findall(r'<declare-styleable name="([^"]+)">(?:(?!</declare-styleable>).)*<attr name="android:%s"\s*/>' % re.escape(a), new, re.S):
                with open(os.path.join(os.path.dirname(os.path.dirname(d)), '..', 'dropped-styleables.txt'), 'a') as out:
                    out.write('%s %s\n' % (st, a))
            new = re.sub(r'\s+android:%s="[^"]*"' % re.escape(a), '', new)
            new = re.sub(r'\s*<item name="android:%s"[^>]*>.*?</item>' % re.escape(a), '', new, flags=re.S)
            new = re.sub(r'\s*<item name="android:%s"[^>]*/>' % re.escape(a), '', new)
            new = re.sub(r'\s*<attr name="android:%s"\s*/>' % re.escape(a), '', new)
        if new != t:
            open(f, 'w', encoding='utf-8').write(new)
