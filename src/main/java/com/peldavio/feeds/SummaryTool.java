package com.peldavio.feeds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//Extractive summary: a sentence ranks by the words it shares with the other sentences
public class SummaryTool {

	private List<String> sentences = new ArrayList<String>();
	private double[] ranks = new double[0];

	public void set_sentence_ranks(StringBuilder text) {
		sentences = split(text);
		ranks = rank(sentences);
	}

	//The sentences ranked at least average, in their order
	public StringBuilder getSummary() {
		double average = 0;
		for (double r : ranks) {
			average += r / ranks.length;
		}
		StringBuilder summary = new StringBuilder();
		for (int i = 0; i < ranks.length; i++) {
			if (ranks[i] >= average - 1e-9) {
				summary.append(sentences.get(i)).append(' ');
			}
		}
		return summary;
	}

	//The n best-ranked sentences of a text, in their order
	public StringBuilder briefSummary(StringBuilder text, int n) {
		List<String> s = split(text);
		double[] r = rank(s);
		boolean[] keep = new boolean[s.size()];
		for (int k = 0; k < Math.min(n, s.size()); k++) {
			int best = -1;
			for (int i = 0; i < s.size(); i++) {
				if (!keep[i] && (best < 0 || r[i] > r[best])) {
					best = i;
				}
			}
			keep[best] = true;
		}
		StringBuilder summary = new StringBuilder();
		for (int i = 0; i < s.size(); i++) {
			if (keep[i]) {
				summary.append(s.get(i)).append(' ');
			}
		}
		return summary;
	}

	//Paragraphs may come joined without a space ("end.Next")
	private static List<String> split(CharSequence text) {
		List<String> list = new ArrayList<String>();
		for (String s : text.toString().split("(?<=[.!?])\\s*(?=[A-Z\"\u201C])")) {
			if (!s.trim().isEmpty()) {
				list.add(s.trim());
			}
		}
		return list;
	}

	private static double[] rank(List<String> s) {
		List<Set<String>> words = new ArrayList<Set<String>>();
		for (String sentence : s) {
			Set<String> w = new HashSet<String>(Arrays.asList(sentence.toLowerCase().split("[^\\p{L}\\p{N}]+")));
			w.remove("");
			words.add(w);
		}
		double[] r = new double[s.size()];
		for (int i = 0; i < s.size(); i++) {
			for (int j = 0; j < s.size(); j++) {
				if (i != j && !words.get(i).isEmpty()) {
					Set<String> common = new HashSet<String>(words.get(i));
					common.retainAll(words.get(j));
					r[i] += common.size() / ((words.get(i).size() + words.get(j).size()) / 2.0);
				}
			}
		}
		return r;
	}
}
